/*
 * Runs a four-column keypad calculator. TecladoAdapter turns each entry of TECLADO into a Button
 * whose click hands the key to teclaPressionada. That method changes the shared state
 * (accumulator, pending operator, typed entry, error flag) and then calls atualizaDisplay. calcula
 * does the BigDecimal arithmetic, and formata shapes the accumulator for the display. The state
 * lives in the fragment instance, not in the view, so it outlives onDestroyView while the display
 * reference does not.
 */
package dorvelio.ind.fragments;

import java.math.BigDecimal;
import java.math.MathContext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import dorvelio.ind.R;
import dorvelio.ind.utility.CrashLyticsLogs;
import dorvelio.ind.utility.KeypadButtonCategory;

/**
 * Keypad calculator over a transparent backdrop, like CalculadoraFragment. Each operator
 * applies to the result so far (no precedence); = repeats nothing and C clears everything.
 */
public class CalculadoraNormalFragment extends Fragment {

	/** One key of the keypad: its label and its category. */
	private static class Tecla {
		String texto;
		KeypadButtonCategory categoria;

		Tecla(String texto, KeypadButtonCategory categoria) {
			this.texto = texto;
			this.categoria = categoria;
		}
	}

	// Four columns; DUMMY keys are empty cells.
	private static final Tecla[] TECLADO = {
		new Tecla("C", KeypadButtonCategory.CLEAR), new Tecla("", KeypadButtonCategory.DUMMY), new Tecla("", KeypadButtonCategory.DUMMY), new Tecla("÷", KeypadButtonCategory.OPERATOR),
		new Tecla("7", KeypadButtonCategory.NUMBER), new Tecla("8", KeypadButtonCategory.NUMBER), new Tecla("9", KeypadButtonCategory.NUMBER), new Tecla("×", KeypadButtonCategory.OPERATOR),
		new Tecla("4", KeypadButtonCategory.NUMBER), new Tecla("5", KeypadButtonCategory.NUMBER), new Tecla("6", KeypadButtonCategory.NUMBER), new Tecla("−", KeypadButtonCategory.OPERATOR),
		new Tecla("1", KeypadButtonCategory.NUMBER), new Tecla("2", KeypadButtonCategory.NUMBER), new Tecla("3", KeypadButtonCategory.NUMBER), new Tecla("+", KeypadButtonCategory.OPERATOR),
		new Tecla("0", KeypadButtonCategory.NUMBER), new Tecla(".", KeypadButtonCategory.NUMBER), new Tecla("", KeypadButtonCategory.DUMMY), new Tecla("=", KeypadButtonCategory.RESULT)
	};

	private View fragment;
	private TextView txtViewDisplay;

	/**
	 * Running result; null means no result yet, after C or after a digit typed once = has been
	 * pressed.
	 */
	private BigDecimal acumulador = null;
	/**
	 * Pending operator label, or null after = or C; teclaPressionada uses null to tell that the
	 * next digit starts a new calculation.
	 */
	private String operador = null;
	/**
	 * Digits typed so far, "" when none; it is parsed into a BigDecimal only when an operator or =
	 * is pressed.
	 */
	private String entrada = "";
	/**
	 * Set by calcula on division by zero; while true the display shows the error text and
	 * operators and = are ignored.
	 */
	private boolean erro = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_calculadora_normal, container, false);

		FrameLayout containerTransparencia = (FrameLayout) fragment.findViewById(R.id.containerTransparenciaCalcNormal);
		// A tap outside the calculator acts like the back button.
		containerTransparencia.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v){getActivity().onBackPressed();}});

		txtViewDisplay = (TextView) fragment.findViewById(R.id.txtViewDisplayCalcNormal);
		atualizaDisplay();

		GridView gridTeclado = (GridView) fragment.findViewById(R.id.gridViewTecladoCalcNormal);
		gridTeclado.setAdapter(new TecladoAdapter());

		CrashLyticsLogs crashLyticsLogs = new CrashLyticsLogs(getActivity());
		crashLyticsLogs.saveLogContentViewType(fragment.getResources().getString(R.string.calculadora_normal));
		return fragment;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With txtViewDisplay null, atualizaDisplay draws nothing until the next onCreateView,
		// while the calculation fields are kept.
		fragment = null;
		txtViewDisplay = null;
	}

	private void teclaPressionada(Tecla tecla) {
		switch (tecla.categoria) {
		case CLEAR:
			acumulador = null;
			operador = null;
			entrada = "";
			erro = false;
			break;
		case NUMBER:
			// A digit after an error drops the whole failed calculation before it is typed.
			if (erro) {
				acumulador = null;
				operador = null;
				entrada = "";
				erro = false;
			}
			// A second point is ignored, and a point on an empty entry gets a leading zero, so "."
			// gives "0.".
			if (tecla.texto.equals(".")) {
				if (entrada.contains(".")) {
					break;
				}
				entrada = entrada.length() == 0 ? "0." : entrada + ".";
			} else if (entrada.length() < 15) {
				entrada = entrada.equals("0") ? tecla.texto : entrada + tecla.texto;
			}
			// A number typed right after = starts a new calculation.
			if (operador == null) {
				acumulador = null;
			}
			break;
		case OPERATOR:
			if (erro) {
				break;
			}
			// Trace for 2 + 3 × 4 =: + stores 2, × computes 2 + 3 = 5, and = gives 5 × 4 = 20. An
			// operator with no typed entry only replaces the pending one; with nothing at all it
			// starts from zero, so "− 5 =" gives -5.
			if (entrada.length() > 0) {
				BigDecimal valor = new BigDecimal(entrada);
				// calcula can set erro and return null here, which is why the operator is only
				// stored when erro is still false.
				acumulador = (acumulador == null || operador == null) ? valor : calcula(acumulador, operador, valor);
				entrada = "";
			} else if (acumulador == null) {
				acumulador = BigDecimal.ZERO;
			}
			if (!erro) {
				operador = tecla.texto;
			}
			break;
		case RESULT:
			if (erro || operador == null || acumulador == null) {
				break;
			}
			// With no new entry the accumulator is also the second operand, so "5 × =" gives 25.
			BigDecimal valor = entrada.length() > 0 ? new BigDecimal(entrada) : acumulador;
			acumulador = calcula(acumulador, operador, valor);
			operador = null;
			entrada = "";
			break;
		default:
			break;
		}
		atualizaDisplay();
	}

	/**
	 * Only +, − and × are matched, and they must equal the key labels exactly (the Unicode minus
	 * and times signs); any other label is taken as division.
	 */
	private BigDecimal calcula(BigDecimal a, String op, BigDecimal b) {
		if (op.equals("+")) {
			return a.add(b);
		} else if (op.equals("−")) {
			return a.subtract(b);
		} else if (op.equals("×")) {
			return a.multiply(b);
		}
		if (b.compareTo(BigDecimal.ZERO) == 0) {
			erro = true;
			return null;
		}
		// DECIMAL64 rounds to 16 significant digits, so 1 ÷ 3 gives a rounded value instead of
		// throwing for a non-terminating quotient.
		return a.divide(b, MathContext.DECIMAL64);
	}

	/**
	 * Order of choice: error text, then the entry exactly as typed, then the formatted
	 * accumulator, else "0".
	 */
	private void atualizaDisplay() {
		if (txtViewDisplay == null) {
			return;
		}
		if (erro) {
			txtViewDisplay.setText(R.string.calc_erro);
		} else if (entrada.length() > 0) {
			txtViewDisplay.setText(entrada);
		} else if (acumulador != null) {
			txtViewDisplay.setText(formata(acumulador));
		} else {
			txtViewDisplay.setText("0");
		}
	}

	/** Up to 15 significant digits, without trailing zeros. */
	private String formata(BigDecimal valor) {
		// Zero is answered first so that a zero with any scale, such as 0.00 from 0.5 − 0.5, shows
		// as "0".
		if (valor.compareTo(BigDecimal.ZERO) == 0) {
			return "0";
		}
		// Trace for 2 ÷ 3: DECIMAL64 gives 0.6666666666666667, and rounding to 15 digits shows
		// 0.666666666666667.
		BigDecimal arredondado = valor.round(new MathContext(15)).stripTrailingZeros();
		// Magnitudes of 1E15 or more use toString, which after stripping zeros can give scientific
		// form, e.g. 1E+15, instead of a long plain string.
		if (arredondado.abs().compareTo(new BigDecimal("1E15")) >= 0) {
			return arredondado.toString();
		}
		return arredondado.toPlainString();
	}

	/** One Button a key, coloured by its category; DUMMY cells are invisible. */
	private class TecladoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return TECLADO.length;
		}

		@Override
		public Object getItem(int position) {
			return TECLADO[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Tecla tecla = TECLADO[position];
			// convertView is not reused: each call builds a new Button, so no listener or
			// visibility carries over from another cell.
			Button botao = new Button(parent.getContext());
			botao.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) parent.getResources().getDimension(R.dimen.calc_altura_tecla)));
			botao.setText(tecla.texto);
			botao.setTextColor(parent.getResources().getColor(R.color.calc_tecla_texto));
			botao.setTextSize(24);

			switch (tecla.categoria) {
			case NUMBER:
				botao.setBackgroundResource(R.drawable.calc_tecla_numero);
				break;
			case OPERATOR:
				botao.setBackgroundResource(R.drawable.calc_tecla_operador);
				break;
			case CLEAR:
				botao.setBackgroundResource(R.drawable.calc_tecla_limpar);
				break;
			case RESULT:
				botao.setBackgroundResource(R.drawable.calc_tecla_resultado);
				break;
			// DUMMY cells return before a listener is attached, so they never reach
			// teclaPressionada.
			default:
				botao.setVisibility(View.INVISIBLE);
				botao.setEnabled(false);
				return botao;
			}

			botao.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					teclaPressionada(tecla);
				}
			});
			return botao;
		}
	}
}
