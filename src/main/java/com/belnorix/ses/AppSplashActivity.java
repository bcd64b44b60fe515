package com.belnorix.ses;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rampo.updatechecker.UpdateChecker;
import com.belnorix.ses.modules.content.global.cacher.Cacher;
import com.belnorix.ses.modules.content.splash.SplashFragment;

/**
 * Splash screen. Cacher.getInstance() is called only to create the singleton before SplashFragment
 * is committed and the update check starts.
 */
public class AppSplashActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // instanciate cacher
        Cacher.getInstance();

        // set the Above View
        setContentView(R.layout.app_splash_activity_content_frame);

        // SplashFragment; after a rotation the retained one is restored and goes on
        if (savedInstanceState == null) {
            SplashFragment centerFragment = new SplashFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, centerFragment).commit();
        }

        // Check app's version
        // run UpdateChecker
        UpdateChecker update = new UpdateChecker(this);
        update.start();
    }
}
