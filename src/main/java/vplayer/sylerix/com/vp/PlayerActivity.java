package vplayer.sylerix.com.vp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.Serializable;

import mobile.sylerix.til.com.core.CoreUtils;

import vplayer.sylerix.com.vp.playermdo.VPlayerObject;

/**
 * Hosts one BasePlayerFragment full screen. Expects the extras "content" (a VPlayerObject),
 * "content_type" and "0", plus an optional "content_id".
 */
public class PlayerActivity extends FragmentActivity {

  private Uri contentUri;
  private int contentType;
  private Serializable content;

  private String contentID;
  private String contentOffline;

  private String sURL;
  private BasePlayerFragment newFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initiate the PlayerActivity, the content uri and type are in the intent that started us.
    Intent intent = getIntent();
    contentType = intent.getIntExtra("content_type", -1);
    content = intent.getSerializableExtra("content");
    contentID = intent.getStringExtra("content_id");
    contentOffline = intent.getStringExtra("0");

    // Create a simple layout programmatically.
    FrameLayout frame = new FrameLayout(this);
    setContentView(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));


    // The fragment is built only on first creation. After recreation the fragment manager restores
    // the existing one and newFragment stays null.
    if (savedInstanceState == null) {

      // Get the Player that is appropriate for the current content.
      newFragment = SyleRixPlayers.getInstance().getPlayerByType(((VPlayerObject) content).playerType);
      if (newFragment == null) {
        // No player for this content, close the activity.
        Log.d("PlayerActivity", "Fragment is null. Not playable. exiting...");
        // Show an error
        CoreUtils.showAlertDialog(this, null, CoreUtils.getStringResourceByID(this, R.string.vplayer_generic_error), true);
        finish();
        return;
      }

      // We have a valid fragment, let's set the arguments...
      newFragment.setArguments(createData());

      // Add the Handler to Finish the activity when the Fragment is closed.
      newFragment.addFragCloseHandler(new BasePlayerFragment.CloseHandler() {
        @Override public void onClose() {
          closeActivity();
        }
      });

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // android.R.id.content is the parent of the frame set above.
      ft.add(android.R.id.content, newFragment, "boxplayer").commit();
    }

    // This turns fullscreen
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

  }

  private void closeActivity() {
    finish();
  }

  /**
   * Only the intent is replaced; the running fragment and its arguments are not rebuilt.
   */
  @Override public void onNewIntent(Intent intent) {
    // If this activity is launched again while already running (the top activity on stack) it will
    // not call the onStart, onResume and the new Intent will not be automatically set. Therefore
    // we call setIntent here and set it manually.
    setIntent(intent);
  }

  @Override public void onResume() {
    super.onResume();

    Intent intent = getIntent();
    contentUri = intent.getData();
    // The type is inferred only when the "content_type" extra is missing.
    contentType = intent.getIntExtra("content_type",
        BasePlayerFragment.inferContentType(contentUri, intent.getStringExtra("type")));
    content = intent.getSerializableExtra("content");
    contentID = intent.getStringExtra("content_id");
    contentOffline = intent.getStringExtra("0");



    // This turns fullscreen
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

  }

  /**
   * Fullscreen is held only while the activity is in the foreground and is restored in onResume.
   */
  @Override public void onPause() {
    super.onPause();
    // This clears fullscreen
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // This clears fullscreen
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  private Bundle createData() {
    Bundle data = new Bundle();
    data.putInt("content_type", contentType);
    data.putSerializable("content", content);
    data.putString("0", contentOffline);
    data.putString("content_id", contentID);

    return data;
  }

}
