/*
 * stubs/: stand-in for the Crisp chat SDK's chat screen; no chat service is reached. It shows
 * which chat would open and for whom.
 */
package im.crisp.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Chat " + Crisp.websiteId + "\n" + Crisp.nickname + " <" + Crisp.email + ">");
        setContentView(text);
    }
}
