// Stand-in for android.support.v13.app.FragmentTabHost (support-v13, not served): a TabHost whose
// tabs are platform fragments. setup() names the fragment manager and the container view; each tab
// is given a fragment class and its arguments; switching tabs detaches the old tab's fragment and
// adds or re-attaches the new one in the container, then calls the tab-change listener. The current
// tab is kept in the view's saved state.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final ArrayList<Aba> abas = new ArrayList<Aba>();
	private Context contexto;
	private FragmentManager gerenciador;
	private int containerId;
	private TabHost.OnTabChangeListener ouvinte;
	private Aba abaAtual;
	private boolean anexado;

	private static final class Aba {
		final String tag;
		final Class<?> classe;
		final Bundle args;
		Fragment fragment;

		Aba(String tag, Class<?> classe, Bundle args) {
			this.tag = tag;
			this.classe = classe;
			this.args = args;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.contexto = context;
		this.gerenciador = manager;
		this.containerId = containerId;
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		ouvinte = l;
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The tab's own content is an empty view; the fragment goes into the container.
		tabSpec.setContent(new TabHost.TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(contexto);
			}
		});
		Aba aba = new Aba(tabSpec.getTag(), clss, args);
		if (anexado) {
			// A fragment left from an earlier instance of the activity stays hidden until its tab is chosen.
			aba.fragment = gerenciador.findFragmentByTag(aba.tag);
			if (aba.fragment != null && !aba.fragment.isDetached()) {
				gerenciador.beginTransaction().detach(aba.fragment).commit();
			}
		}
		abas.add(aba);
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String tagAtual = getCurrentTabTag();
		FragmentTransaction ft = null;
		// Fragments the fragment manager restored are taken back; only the current tab's stays shown.
		for (Aba aba : abas) {
			aba.fragment = gerenciador.findFragmentByTag(aba.tag);
			if (aba.fragment != null && !aba.fragment.isDetached()) {
				if (aba.tag.equals(tagAtual)) {
					abaAtual = aba;
				} else {
					if (ft == null) {
						ft = gerenciador.beginTransaction();
					}
					ft.detach(aba.fragment);
				}
			}
		}
		anexado = true;
		ft = trocaAba(tagAtual, ft);
		if (ft != null) {
			ft.commit();
			gerenciador.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		anexado = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (anexado) {
			FragmentTransaction ft = trocaAba(tabId, null);
			if (ft != null) {
				ft.commit();
			}
		}
		if (ouvinte != null) {
			ouvinte.onTabChanged(tabId);
		}
	}

	private FragmentTransaction trocaAba(String tag, FragmentTransaction ft) {
		Aba nova = null;
		for (Aba aba : abas) {
			if (aba.tag.equals(tag)) {
				nova = aba;
			}
		}
		if (nova == null || nova == abaAtual) {
			return ft;
		}
		if (ft == null) {
			ft = gerenciador.beginTransaction();
		}
		if (abaAtual != null && abaAtual.fragment != null) {
			ft.detach(abaAtual.fragment);
		}
		if (nova.fragment == null) {
			nova.fragment = Fragment.instantiate(contexto, nova.classe.getName(), nova.args);
			ft.add(containerId, nova.fragment, nova.tag);
		} else {
			ft.attach(nova.fragment);
		}
		abaAtual = nova;
		return ft;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		EstadoSalvo estado = new EstadoSalvo(super.onSaveInstanceState());
		estado.tagAtual = getCurrentTabTag();
		return estado;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof EstadoSalvo)) {
			super.onRestoreInstanceState(state);
			return;
		}
		EstadoSalvo estado = (EstadoSalvo) state;
		super.onRestoreInstanceState(estado.getSuperState());
		setCurrentTabByTag(estado.tagAtual);
	}

	static class EstadoSalvo extends View.BaseSavedState {
		String tagAtual;

		EstadoSalvo(Parcelable superState) {
			super(superState);
		}

		private EstadoSalvo(Parcel in) {
			super(in);
			tagAtual = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(tagAtual);
		}

		public static final Parcelable.Creator<EstadoSalvo> CREATOR = new Parcelable.Creator<EstadoSalvo>() {
			@Override
			public EstadoSalvo createFromParcel(Parcel in) {
				return new EstadoSalvo(in);
			}

			@Override
			public EstadoSalvo[] newArray(int size) {
				return new EstadoSalvo[size];
			}
		};
	}
}
