/*
 * Declares the Retrofit endpoints the news screens call. Each posts a form-encoded limitvalue,
 * which DistrictFragment fills with the number of items already loaded, and delivers the raw
 * Response asynchronously to the callback. Paths are resolved against the endpoint set on the
 * RestAdapter.
 */
package app.rup.vtp.com.bhaskarworld.entities;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface RegisterAPI {
    
    @FormUrlEncoded
    @POST("/getVideo.php")
    public void video(

            @Field("limitvalue") String limitvalue,
            Callback<Response> callback);

    @FormUrlEncoded
    @POST("/getPressRelease.php")
    public void press(
            @Field("limitvalue") String limitvalue,
             Callback<Response> callback);

    @FormUrlEncoded
    @POST("/getGallery.php")
    public void insertUser(
            @Field("limitvalue") String limit,
            Callback<Response> callback);



    @FormUrlEncoded
    @POST("/getNews.php")
    public void story(
            @Field("limitvalue") String limit,
                      Callback<Response> callback);

    /**
     * Adds cat_id to pick a news category; DistrictFragment sends "3".
     */
    @FormUrlEncoded
    @POST("/getNewCatWise.php")
    public void getBreakingNews(

            @Field("limitvalue") String limitvalue,
          @Field("cat_id") String cat_id,


            Callback<Response> callback);
}
