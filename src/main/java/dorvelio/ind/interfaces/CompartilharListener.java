/*
 * Callback contract that passes two boolean switches and a select-all control string to the
 * implementer.
 */
package dorvelio.ind.interfaces;

public interface CompartilharListener {
    public void setCompartilharValor(boolean valor);

    public void setFichaTecnica(boolean valor);

    public void handlerCheckBtsSelectAll(String controlePadrao);
}
