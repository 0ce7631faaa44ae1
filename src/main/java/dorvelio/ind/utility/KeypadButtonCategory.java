package dorvelio.ind.utility;

/**
 * Kinds of keypad buttons, from memory and digit keys to clear and result.
 */
public enum KeypadButtonCategory {
    MEMORYBUFFER,
    NUMBER,
    OPERATOR,
    DUMMY,
    CLEAR,
    RESULT,
    OTHER
}
