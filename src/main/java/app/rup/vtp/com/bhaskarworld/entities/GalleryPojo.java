package app.rup.vtp.com.bhaskarworld.entities;

/**
 * One news item as the fragments build it from a reply and GalleryAdaptor shows it in a row. The
 * type (the fragments pass "art") is not kept: nothing reads it.
 */
public class GalleryPojo {

	private final String gid, gtitle, gimage, ggallery, gtext, guide;

	/**
	 * gtype is taken but dropped. The fields are final, so an item never changes once built.
	 */
	public GalleryPojo(String gid, String gtitle, String gimage, String ggallery, String gtext, String gtype, String guide) {
		this.gid = gid;
		this.gtitle = gtitle;
		this.gimage = gimage;
		this.ggallery = ggallery;
		this.gtext = gtext;
		this.guide = guide;
	}

	public String getGid() {
		return gid;
	}

	public String getGtitle() {
		return gtitle;
	}

	public String getGimage() {
		return gimage;
	}

	public String getGgallery() {
		return ggallery;
	}

	public String getGtext() {
		return gtext;
	}

	public String getGuide() {
		return guide;
	}
}
