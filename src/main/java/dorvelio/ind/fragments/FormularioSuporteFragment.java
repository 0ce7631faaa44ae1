/*
 * Shows a support form with name, phone, question and details, and emails its contents through
 * MailClient. The question and details can be prefilled from the app-wide support values. While
 * the form is shown, tablets in landscape are locked to landscape and every other device is locked
 * to portrait. onDestroyView unlocks tablets again. Send is allowed only when all four fields have
 * text; otherwise focus moves to the first empty field and a toast is shown.
 */
package dorvelio.ind.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dorvelio.ind.BeViewCache;
import dorvelio.ind.R;
import dorvelio.ind.services.MailClient;

import java.util.ArrayList;
import java.util.List;

public class FormularioSuporteFragment extends Fragment{

	private View fragment;
	/**
	 * Reused for every send and cleared at the start of each one, so values from an earlier send
	 * never pile up.
	 */
	private List<String> conteudoEmail = new ArrayList<String>();
	
	private EditText editNome;
	private EditText editTelefone;
	private EditText editPergunta;
	private EditText editDetalhes;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		fragment = inflater.inflate(R.layout.fragment_formulario_suporte, container, false);
		
		// Only a tablet already in landscape stays landscape; phones, and tablets in portrait, are
		// locked to portrait.
		if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !BeViewCache.getApplication(getActivity()).getIsPhone()){
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}else{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);		
		}

		editNome 	  = (EditText) fragment.findViewById(R.id.edit_nome);
		editTelefone  = (EditText) fragment.findViewById(R.id.edit_telefone);
		editPergunta  = (EditText) fragment.findViewById(R.id.edit_pergunta);
		editDetalhes  = (EditText) fragment.findViewById(R.id.edit_adcionais);
		
		// Prefill values come from app-level state; a null or empty value leaves that field blank.
		String pergunta  = BeViewCache.getApplication(fragment.getContext()).getSuporte_pergunta();
		String descricao = BeViewCache.getApplication(fragment.getContext()).getSuporte_descricao();
		
		
		if(pergunta != null && !pergunta.equals(""))
			editPergunta.setText(pergunta);
		
		if(descricao != null && !descricao.equals(""))
			editDetalhes.setText(descricao);
		
		// Must run after the EditText fields are assigned, since the click handler reads them.
		setListener();
		
		return fragment;
	}

	private void setListener(){
		
		Button bt_enviar = (Button)fragment.findViewById(R.id.bt_enviar);
		bt_enviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// length() counts characters, so a field with only spaces counts as filled.
				if(editNome.length() > 0 && editTelefone.length() > 0 && editPergunta.length() > 0 && editDetalhes.length() > 0){					
					
					// The order here is name, phone, question, details, for this send only.
					conteudoEmail.clear();
					conteudoEmail.add(editNome.getText().toString());
					conteudoEmail.add(editTelefone.getText().toString());
					conteudoEmail.add(editPergunta.getText().toString());
					conteudoEmail.add(editDetalhes.getText().toString());
					
					// The email subject is the question text; a send failure is printed and the
					// user gets no message from this code.
					MailClient mail = new MailClient(getActivity());
					
					try {
						
						mail.enviaEmailAtendimento(editPergunta.getText().toString(), conteudoEmail);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}else{			
	
					// Focus goes to the first empty field in form order: name, phone, question,
					// details.
					if(editNome.length() <= 0) 
						editNome.requestFocus();
					else if(editTelefone.length() <= 0)
						editTelefone.requestFocus();
					else if(editPergunta.length() <= 0)
						editPergunta.requestFocus();
					else
						editDetalhes.requestFocus();
				
					Toast.makeText(getActivity(), 
							               		   fragment.getResources().getString(R.string.preencha_todos_os_campos), 
							               		   Toast.LENGTH_LONG).show();
				}
			}
		});
	}
    @Override
	public void onDestroyView() {
		
		// Only tablets are unlocked; phones stay locked to portrait after leaving the form.
		if(!BeViewCache.getApplication(getActivity()).getIsPhone())
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		super.onDestroyView();
		// Runs after super, so the detached view is no longer referenced by this fragment.
		fragment=null;
	}
	
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}
}
