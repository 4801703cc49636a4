package com.norlanor.nitetronic.ImageSelect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick a picture with the system picker, then returns it to the caller.
 */
public class SelectPhotoActivity extends Activity {
    /**
     * The only request started here, so onActivityResult does not check it.
     */
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code and intent pass through unchanged, including a cancel with no data.
        setResult(resultCode, data);
        finish();
    }
}
