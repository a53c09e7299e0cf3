package app.rup.vtp.com.bhaskarworld.entities;

public class helper {
  
	public static String urlimage="http://news-media.example/uploads/";
	

	/**
	 * Base endpoint that RestAdapter prefixes to every RegisterAPI path; the system property
	 * news.service.url points it elsewhere.
	 */
	public String url()
	{
		String url=System.getProperty("news.service.url", "http://news-service.example/websevice/");
		return url;
	}
}
