package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.ysdk.api.YSDKApi;

import org.cocos2dx.plugin.SocialTencent;

/**
 * The game's activity, as a cocos2d-x game has it: it starts the SDK, creates the social plug-in
 * with itself and passes its lifecycle on to the plug-in.
 */
public class GameActivity extends Activity {
    SocialTencent social;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YSDKApi.onCreate(this);
        social = new SocialTencent(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        social.onResume();
    }

    @Override
    protected void onPause() {
        social.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        social.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        social.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        social.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        social.onActivityResult(requestCode, resultCode, data);
    }

    public SocialTencent getSocial() {
        return social;
    }
}
