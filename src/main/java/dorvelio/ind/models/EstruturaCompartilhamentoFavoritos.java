/*
 * Plain holder of eight public boolean flags, each false until set, passed through
 * CompartilharFavoritosListener.carregaFavoritosCompartilha.
 */
package dorvelio.ind.models;

public class EstruturaCompartilhamentoFavoritos {

	public boolean pictures;
	public boolean folders;
	public boolean files;
	public boolean inf_tech;
	public boolean description;
	public boolean price;
	public boolean youtube;
	public boolean video;
}
