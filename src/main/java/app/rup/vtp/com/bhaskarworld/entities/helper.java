package app.rup.vtp.com.bhaskarworld.entities;

public class helper {
  
	public static String urlimage="http://news-media.example/uploads/";
	

	/**
	 * Base endpoint that RestAdapter prefixes to every RegisterAPI path.
	 */
	public String url()
	{
		String url="http://news-service.example/websevice/";
		return url;
	}
}
