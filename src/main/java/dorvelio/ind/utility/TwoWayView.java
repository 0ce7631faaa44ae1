package dorvelio.ind.utility;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: shows every view of its adapter side by side, each as wide as its
 * LayoutParams ask, scrolls them by dragging and reports a tap on an item to the
 * OnItemClickListener.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int larguraConteudo = 0;
	private float inicioX, ultimoX;
	private boolean arrastando = false;
	private int touchSlop;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			carregaItens();
		}

		@Override
		public void onInvalidated() {
			carregaItens();
		}
	};

	public TwoWayView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TwoWayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter novo) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = novo;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		carregaItens();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			rola(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	private void carregaItens() {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, this);
				ViewGroup.LayoutParams params = item.getLayoutParams();
				if (!checkLayoutParams(params)) {
					params = params == null ? generateDefaultLayoutParams() : generateLayoutParams(params);
				}
				addViewInLayout(item, -1, params, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int modoAltura = MeasureSpec.getMode(heightMeasureSpec);
		int alturaDisponivel = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int alturaMax = 0;

		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			ViewGroup.LayoutParams params = item.getLayoutParams();
			int specLargura = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int specAltura;
			if (params.height == ViewGroup.LayoutParams.MATCH_PARENT && modoAltura != MeasureSpec.UNSPECIFIED) {
				specAltura = MeasureSpec.makeMeasureSpec(Math.max(0, alturaDisponivel), MeasureSpec.EXACTLY);
			} else {
				specAltura = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
			}
			item.measure(specLargura, specAltura);
			alturaMax = Math.max(alturaMax, item.getMeasuredHeight());
		}

		int largura = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int altura = resolveSize(alturaMax + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(largura, altura);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View item = getChildAt(i);
			item.layout(x, getPaddingTop(), x + item.getMeasuredWidth(), getPaddingTop() + item.getMeasuredHeight());
			x += item.getMeasuredWidth();
		}
		larguraConteudo = x + getPaddingRight();
		rola(getScrollX());
	}

	/** Scrolls to x, kept between the first item and the end of the last. */
	private void rola(int x) {
		int limite = Math.max(0, larguraConteudo - getWidth());
		scrollTo(Math.max(0, Math.min(x, limite)), 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inicioX = ultimoX = ev.getX();
			arrastando = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!arrastando && Math.abs(ev.getX() - inicioX) > touchSlop) {
				arrastando = true;
				ultimoX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			arrastando = false;
			break;
		}
		return arrastando;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			inicioX = ultimoX = ev.getX();
			arrastando = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!arrastando && Math.abs(ev.getX() - inicioX) > touchSlop) {
				arrastando = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (arrastando) {
				rola(getScrollX() + (int) (ultimoX - ev.getX()));
				ultimoX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!arrastando) {
				// A tap: the item under the finger, in content coordinates, is clicked.
				int x = (int) ev.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View item = getChildAt(i);
					if (x >= item.getLeft() && x < item.getRight()) {
						performItemClick(item, i, adapter.getItemId(i));
						break;
					}
				}
			}
			arrastando = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			arrastando = false;
			break;
		}
		return true;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}
}
