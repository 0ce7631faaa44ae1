package dorvelio.ind.utility;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import dorvelio.ind.R;

/**
 * Popup that lists the ActionItems under the anchor, in the order they were added. A tap hands
 * the item's position and id to the listener and closes the popup; a tap outside only closes it.
 */
public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private PopupWindow popup;
	private LinearLayout listaItens;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;

		listaItens = new LinearLayout(context);
		listaItens.setOrientation(LinearLayout.VERTICAL);
		listaItens.setBackgroundColor(context.getResources().getColor(R.color.quick_action_fundo));

		popup = new PopupWindow(context);
		popup.setContentView(listaItens);
		// A background is needed for the outside touch to dismiss the popup.
		popup.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.quick_action_fundo)));
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		final int pos = listaItens.getChildCount();
		final int actionId = action.getActionId();

		TextView txtItem = new TextView(context);
		txtItem.setText(action.getTitle());
		txtItem.setTextColor(context.getResources().getColor(R.color.quick_action_texto));
		txtItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtItem.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
		txtItem.setPadding(padding, padding, padding, padding);
		txtItem.setBackgroundResource(R.drawable.quick_action_item);
		txtItem.setClickable(true);
		txtItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, actionId);
				}
				popup.dismiss();
			}
		});
		listaItens.addView(txtItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup, largura px wide, below the anchor; it is moved left where it would pass
	 * the right edge of a screen larguraTela px wide.
	 */
	public void show(View anchor, int largura, int larguraTela) {
		int[] local = new int[2];
		anchor.getLocationOnScreen(local);

		int x = local[0];
		if (x + largura > larguraTela) {
			x = larguraTela - largura;
		}
		if (x < 0) {
			x = 0;
		}

		popup.setWidth(largura);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, local[1] + anchor.getHeight());
	}
}
