package dorvelio.ind.models;

/**
 * Panorama record, mapped on the table Panoramicas. front, left, right, back, top and down are the
 * file names of the six cube faces.
 */
public class Panoramica {

	public static String[] colunas = {"imovel_id", "id", "titulo", "front", "left", "right", "back", "top", "down"};

	public long imovel_id;
	public int id;
	public String titulo;
	public String front;
	public String left;
	public String right;
	public String back;
	public String top;
	public String down;

	public Panoramica() {
	}

	public Panoramica(long imovel_id, int id, String titulo, String front, String left, String right, String back, String top, String down) {
		this.imovel_id = imovel_id;
		this.id = id;
		this.titulo = titulo;
		this.front = front;
		this.left = left;
		this.right = right;
		this.back = back;
		this.top = top;
		this.down = down;
	}
}
