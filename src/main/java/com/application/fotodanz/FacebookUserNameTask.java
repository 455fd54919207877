/*
 * Fetches the signed-in Facebook user's name off the UI thread, then fills in and shows the
 * activity's Facebook share form. onPreExecute shows the activity's progress dialog.
 * doInBackground runs a blocking Graph "me" request whose FacebookNameCallback writes userName.
 * onPostExecute puts that name in the form, sets up the title and message fields and closes the
 * dialog. The AlbumActivity's progressDialog, facebookShareView and form views are used without
 * null checks, so they must exist before execute is called.
 */
package com.application.fotodanz;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.method.TextKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;

final class FacebookUserNameTask extends AsyncTask<Void, Void, Void>
{
  final AlbumActivity albumActivity;
  /**
   * Stays null if the Graph response carries no JSON object; set to an empty string when the
   * request or the name lookup throws.
   */
  String userName = null;

  FacebookUserNameTask( AlbumActivity activity) {
     super();
     albumActivity = activity;
  }

  protected final Void doInBackground(Void... arg0) {
      return loadUserName();
  }

  protected final void onPostExecute(Void result) {
      TextView facebookProfileTextView = (TextView) albumActivity.findViewById(R.id.Facebook_Txt_User);
      facebookProfileTextView.setText(userName);
      EditText edt_ImgTitle = (EditText) albumActivity.findViewById(R.id.Facebook_Edt_ImgTitle);
      // Both branches set every property, so whatever state an earlier run left the reused title
      // field in is overwritten: a fixed title is shown read-only, otherwise the field is cleared
      // and made editable.
      if ( albumActivity.imageTitleFixed.get() ){
          edt_ImgTitle.setText(albumActivity.imageTitle);
          edt_ImgTitle.setTypeface(null, Typeface.ITALIC);
          edt_ImgTitle.setTextColor(Color.GRAY);
          edt_ImgTitle.setKeyListener(null);
          edt_ImgTitle.setFocusable(false);
          edt_ImgTitle.setFocusableInTouchMode(false);
          edt_ImgTitle.setClickable(false);
      }else{
          edt_ImgTitle.setText("");
          edt_ImgTitle.setTypeface(null, Typeface.NORMAL);
          edt_ImgTitle.setTextColor(Color.BLACK);
          edt_ImgTitle.setKeyListener(TextKeyListener.getInstance());
          edt_ImgTitle.setFocusable(true);
          edt_ImgTitle.setFocusableInTouchMode(true);
          edt_ImgTitle.setClickable(true);
      }
      EditText edt_PostMsg = (EditText) albumActivity.findViewById(R.id.Facebook_Edt_PostMsg);
      edt_PostMsg.setText("");
      albumActivity.facebookShareView.setVisibility(View.VISIBLE);
      if ( albumActivity.progressDialog.isShowing() )
          albumActivity.progressDialog.dismiss();

  }

  protected final void onPreExecute() {
      albumActivity.progressDialog.setMessage("Loading");
      if (!albumActivity.progressDialog.isShowing())
          albumActivity.progressDialog.show();
  }

  private Void  loadUserName() {
        try{
            // executeAndWait blocks this background thread, so the callback has already set
            // userName before loadUserName returns.
            GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new FacebookNameCallback(this)).executeAndWait();
        }catch(Exception ex){
            ex.printStackTrace();
            userName = "";
        }
    return null;
}
}
