package dorvelio.ind.utility;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms by pinch or double tap up to setMaxZoom
 * times the fitted size, and pans the zoomed image by dragging. While zoomed it reports that it
 * can scroll horizontally, so a parent ViewPager pans the image instead of paging until an edge
 * is reached.
 */
public class ZoomImageView extends ImageView {

	private Matrix matrix = new Matrix();
	private float[] valores = new float[9];
	private float escala = 1f;
	private float minZoom = 1f;
	private float maxZoom = 3f;
	private PointF ultimo = new PointF();
	private boolean arrastando = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				aplicaZoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap zooms in to half the maximum, or back to the fitted size.
				float alvo = escala > minZoom ? minZoom : Math.max(minZoom, maxZoom / 2f);
				aplicaZoom(alvo / escala, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setMaxZoom(float x) {
		maxZoom = x;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		ajustaImagem();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		ajustaImagem();
	}

	/** Centres the image and scales it to fit inside the view, without zoom. */
	private void ajustaImagem() {
		Drawable d = getDrawable();
		if (matrix == null || d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float larguraImg = d.getIntrinsicWidth();
		float alturaImg = d.getIntrinsicHeight();
		float fator = Math.min(getWidth() / larguraImg, getHeight() / alturaImg);
		matrix.reset();
		matrix.postScale(fator, fator);
		matrix.postTranslate((getWidth() - larguraImg * fator) / 2f, (getHeight() - alturaImg * fator) / 2f);
		escala = 1f;
		setImageMatrix(matrix);
	}

	private void aplicaZoom(float fator, float focoX, float focoY) {
		float nova = escala * fator;
		if (nova > maxZoom) {
			fator = maxZoom / escala;
		} else if (nova < minZoom) {
			fator = minZoom / escala;
		}
		escala *= fator;
		matrix.postScale(fator, fator, focoX, focoY);
		corrigeLimites();
		setImageMatrix(matrix);
	}

	/** Keeps the image inside the view: centred where it is smaller, edge to edge where larger. */
	private void corrigeLimites() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		matrix.getValues(valores);
		float largura = d.getIntrinsicWidth() * valores[Matrix.MSCALE_X];
		float altura = d.getIntrinsicHeight() * valores[Matrix.MSCALE_Y];
		float dx = correcao(valores[Matrix.MTRANS_X], largura, getWidth());
		float dy = correcao(valores[Matrix.MTRANS_Y], altura, getHeight());
		matrix.postTranslate(dx, dy);
	}

	private float correcao(float trans, float tamanhoImg, float tamanhoView) {
		if (tamanhoImg <= tamanhoView) {
			return (tamanhoView - tamanhoImg) / 2f - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans + tamanhoImg < tamanhoView) {
			return tamanhoView - tamanhoImg - trans;
		}
		return 0;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null || escala <= minZoom) {
			return false;
		}
		matrix.getValues(valores);
		float x = valores[Matrix.MTRANS_X];
		float largura = d.getIntrinsicWidth() * valores[Matrix.MSCALE_X];
		if (largura <= getWidth()) {
			return false;
		}
		// direction < 0 asks whether the content can move to show more of its left side.
		if (direction < 0) {
			return x < -1f;
		}
		return x + largura > getWidth() + 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ultimo.set(event.getX(), event.getY());
			arrastando = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger starts a new drag, so the image does not jump.
			arrastando = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && escala > minZoom) {
				if (arrastando) {
					matrix.postTranslate(event.getX() - ultimo.x, event.getY() - ultimo.y);
					corrigeLimites();
					setImageMatrix(matrix);
				}
				arrastando = true;
			}
			ultimo.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			arrastando = false;
			break;
		}
		return true;
	}
}
