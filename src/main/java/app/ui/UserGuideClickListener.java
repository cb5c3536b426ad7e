/*
 * Click handler that opens the user guide activity from the host fragment, with the intent data
 * set to a fixed quick_dial URI.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import tw.com.pridador.imovementwatch.R;
import tw.com.pridador.imovementwatch.UserGuideActivity;

/**
 * 操作指南 按下後跳轉過去
 */
public class UserGuideClickListener implements View.OnClickListener {
   public final ContactsFragment host;

    public UserGuideClickListener(ContactsFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the guide button are ignored.
        switch (view.getId()) {
            case R.id.btnUserGuide:
                Intent intent = new Intent(
                        host.getActivity(),
                        UserGuideActivity.class
                );
                intent.setData(Uri.parse("quick_dial"));
                host.startActivity(intent);
                break;
        }
    }
}
