// Stand-in for the Marmalade loader's activity: a plain Activity that hands itself to LoaderAPI.
package com.ideaworks3d.marmalade;

import android.app.Activity;
import android.os.Bundle;

public class LoaderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoaderAPI.activity = this;
    }
}
