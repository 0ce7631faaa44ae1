package dorvelio.ind.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

public class BitmapHelper {


	//Gera imagem
	public Bitmap gerarImagem(String caminho, int largura, int altura){
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		Bitmap bitmap = null;
		BitmapFactory.decodeFile(caminho, bmOptions);		
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		int scaleFactor = 1;
		if (largura > 0 && altura > 0) {
			scaleFactor = Math.min(photoW/largura, photoH/altura);
		}

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;		
		bmOptions.inPurgeable = true;

		bitmap = BitmapFactory.decodeFile(caminho, bmOptions);

		return bitmap;
	}

	//Gera imagens
	public List<Bitmap> gerarImagens(List<String> caminhos, int largura, int altura){
		List<Bitmap> listaBitmaps = new ArrayList<Bitmap>();
		if(caminhos.size() > 0){
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			bmOptions.inJustDecodeBounds = true;
			Bitmap bitmap = null;
			BitmapFactory.decodeFile(caminhos.get(0), bmOptions);		
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;

			int fatorEscala = 1;
			if (largura > 0 && altura > 0) {
				fatorEscala = Math.min(photoW/largura, photoH/altura);
			}

			// Decode the image file into a Bitmap sized to fill the view
			bmOptions.inJustDecodeBounds = false;
			bmOptions.inSampleSize = fatorEscala;		
			bmOptions.inPurgeable = true;

			for(String caminho : caminhos){
				bitmap = BitmapFactory.decodeFile(caminho, bmOptions);
				listaBitmaps.add(bitmap);
			}
		}
		return listaBitmaps;
	}
}
