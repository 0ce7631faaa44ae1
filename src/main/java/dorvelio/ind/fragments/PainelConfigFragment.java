/*
 * Settings panel for the signed-in user: it shows the app version and the user's e-mail and offers
 * logout, database reset, content reset, a help page and a contact form. onCreateView reads the
 * user and the selected agency from the arguments, opens a Repositorio and wires every button in
 * setListeners. Destructive actions go through a non-cancelable confirmation dialog, then store
 * the welcome panel in BeViewCache and start a background task that receives this fragment. logout
 * clears the user's saved-password flag, resets the agency's rows and returns to the login screen.
 */
package dorvelio.ind.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.MainActivity;
import dorvelio.ind.R;
import dorvelio.ind.database.Repositorio;
import dorvelio.ind.interfaces.FragmentPanelListener;
import dorvelio.ind.models.Imobiliaria;
import dorvelio.ind.models.Usuario;
import dorvelio.ind.services.RedefinirBDTask;
import dorvelio.ind.services.RedefinirConteudoTask;
import dorvelio.ind.utility.CrashLyticsLogs;

public class PainelConfigFragment extends Fragment{	
	private View fragment;
	private String activity;
	private Context ctx;
	/**
	 * Opened in onCreateView and closed in onDestroyView, so it is only usable while the view
	 * exists.
	 */
	private Repositorio repositorio;
	private Usuario usuario;
	/**
	 * May be null; the content reset passes it on as is, and logout only touches agency rows when
	 * it is set.
	 */
	private Imobiliaria ImobiliariaSelecionada;
	    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	fragment = inflater.inflate(R.layout.fragment_painel_config_usuario, container, false);
		ctx = getActivity().getApplicationContext();
		repositorio = new Repositorio(ctx);
		activity = getArguments().getString("activity");
		usuario = getArguments().getParcelable("usuario");
		// The keys usuario and imobiliaria must hold parcelables of these types; a missing key
		// yields null rather than an error.
		ImobiliariaSelecionada = getArguments().getParcelable("imobiliaria");
		setListeners();
		
		CrashLyticsLogs lyticsLogs = new CrashLyticsLogs(getActivity());
		lyticsLogs.saveLogContentViewType("Ajustes");
		// Builds labelled version text: versionName 1.2 and versionCode 5 give the versao string,
		// 1.2, the codigo string and 5, joined by single spaces. A lookup failure is printed and
		// the view keeps its layout text.
		try {
			String versao = fragment.getResources().getString(R.string.versao) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName + " " + fragment.getResources().getString(R.string.codigo) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionCode;
			TextView text_versao = (TextView) fragment.findViewById(R.id.txtVersion);
			text_versao.setText(versao);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// If usuario is null the exception is caught and the e-mail view keeps its layout text.
		try {
			TextView text_versao = (TextView) fragment.findViewById(R.id.txtEmail);
			text_versao.setText(usuario.email);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	
        return fragment;
    }
    
    private void setListeners(){
		RelativeLayout bt_logout = (RelativeLayout) fragment.findViewById(R.id.bt_logout);
		bt_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Logout and database reset share the same confirmed action: store the welcome
				// panel, then run RedefinirBDTask for this user.
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            	// Not cancelable, so only the two buttons can close the dialog.
            	builder.setMessage(fragment.getResources().getString(R.string.fragment_confg_sair))
            			.setCancelable(false)
            			.setPositiveButton(fragment.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
           	        	   public void onClick(DialogInterface dialog, int id) {
           	        		   
           	        		setDisplayPanel();
           	                new RedefinirBDTask(getActivity(), PainelConfigFragment.this, usuario).execute();
           	               }
           	           })
           	           .setNegativeButton(fragment.getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
           	               public void onClick(DialogInterface dialog, int id) {
           	                    dialog.cancel();
           	               }
           	           });
            	AlertDialog alert = builder.create();
            	alert.show();
			}
		});
		
		RelativeLayout bt_redefinirBD = (RelativeLayout) fragment.findViewById(R.id.bt_redefinir_BD);
		bt_redefinirBD.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.fragment_confg_apagar_base_titulo));
            	builder.setMessage(fragment.getResources().getString(R.string.fragment_confg_apagar_base_mensagem))
            			.setCancelable(false)
            			.setPositiveButton(fragment.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
           	        	   public void onClick(DialogInterface dialog, int id) {
           	        		   
           	        		setDisplayPanel();
           	                new RedefinirBDTask(getActivity(), PainelConfigFragment.this, usuario).execute();
           	               }
           	           })
           	           .setNegativeButton(fragment.getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
           	               public void onClick(DialogInterface dialog, int id) {
           	                    dialog.cancel();
           	               }
           	           });
            	AlertDialog alert = builder.create();
            	alert.show();
			}
		});
		
		RelativeLayout bt_redifinir_conteudo = (RelativeLayout) fragment.findViewById(R.id.bt_redefinir_conteudo);
		bt_redifinir_conteudo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.fragment_confg_apagar_conteudo_titulo));
            	builder.setMessage(fragment.getResources().getString(R.string.fragment_confg_apagar_conteudo_mensagem))
            			.setCancelable(false)
            			.setPositiveButton(fragment.getResources().getString(R.string.sim), new DialogInterface.OnClickListener() {
           	        	   public void onClick(DialogInterface dialog, int id) {
           	        		   try {
			           	        		setDisplayPanel();
			           	               // Unlike the database reset, this task also receives the
			           	               // selected agency, which may be null; a failure while
			           	               // starting it is only printed.
			           	               new RedefinirConteudoTask(getActivity(), PainelConfigFragment.this, usuario, ImobiliariaSelecionada).execute();
           	        		   } catch (Exception e) {
								e.printStackTrace();
								
							}
           	        		   
           	               }
           	           })
           	           .setNegativeButton(fragment.getResources().getString(R.string.nao), new DialogInterface.OnClickListener() {
           	               public void onClick(DialogInterface dialog, int id) {
           	                    dialog.cancel();
           	               }
           	           });
            	AlertDialog alert = builder.create();
            	alert.show();
			}
		});
		
		RelativeLayout bt_duvida = (RelativeLayout) fragment.findViewById(R.id.bt_duvidas_frequentes);
		bt_duvida.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
			        // Hands the help address to whichever app handles ACTION_VIEW for that URI.
			        Uri uri = Uri.parse("http://ajuda.example");
			        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
		 
		
		RelativeLayout bt_contato = (RelativeLayout) fragment.findViewById(R.id.bt_entre_em_contato);
		bt_contato.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {				
			        ((PainelGerenciadorFragment) getParentFragment()).attachPainelFormularioFragment();
			}
		});

    }
	
	private void setDisplayPanel(){
        // Stores boas_vindas as the display panel value kept application-wide by BeViewCache.
        BeViewCache.getApplication(getActivity()).setDisplay_panel("boas_vindas");
    }
    
    /**
     * Every step sits in one try block, so an exception is printed and the remaining steps,
     * navigation included, are skipped.
     */
    public void logout(){
    	try {
			// The flag is cleared on the in-memory user, which atualizarUltimoAcesso then
			// receives.
			usuario.salvar_senha = 0;
			if(ImobiliariaSelecionada != null){
				repositorio.atualizarUltimoAcesso(usuario);
				// Both updates pass the agency id as the only selection argument and write the
				// value 0 for that row.
				repositorio.atualizarImobiliariaAtual("id = ?", new String[]{String.valueOf(ImobiliariaSelecionada.id)}, 0);
				repositorio.atualizarSincronismo("Imobiliarias", "id = ?", new String[]{String.valueOf(ImobiliariaSelecionada.id)}, 0);
			}
			((FragmentPanelListener) getActivity()).detachPainelFragment();
			// Inside MainActivity the login fragment is attached through the reference kept in
			// BeViewCache; elsewhere MainActivity is started with REORDER_TO_FRONT, which brings a
			// running instance forward instead of stacking a new one.
			if(getActivity() instanceof MainActivity){
				BeViewCache.getApplication(getActivity()).getMainReference().get().attachLoginFragment();
			} else {
				Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				getActivity().startActivity(i);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
    }
    
    private void finalizar(){
		getActivity().getSupportFragmentManager().beginTransaction().detach(this).commit();
	}
    
    private double getLarguraTela(){
    	DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);        
        return dm.widthPixels;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// Closes the repository opened in onCreateView; each later onCreateView creates a new one.
    	repositorio.fechar();
    	fragment = null;
    }

}
