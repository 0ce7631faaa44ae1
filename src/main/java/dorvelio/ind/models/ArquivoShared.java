package dorvelio.ind.models;

/**
 * Id of a shared file or panorama, serialised by Jackson as {"id":"<id>"}.
 */
public class ArquivoShared {

	public String id;
}
