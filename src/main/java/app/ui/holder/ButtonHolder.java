/*
 * Looks up a RelativeLayout row, its title TextView and its play Button once in the constructor;
 * getPlayButton returns the same Button as the public field, so callers can attach listeners
 * without another lookup.
 */
package app.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.melnolin.gPhone.R;

public class ButtonHolder extends BaseHolder {
    public RelativeLayout rowLayout;
    public TextView titleView;
    public Button playButton;

    public ButtonHolder(View view) {
        rowLayout = (RelativeLayout) view.findViewById(R.id.ly_play_button);
        titleView = (TextView) view.findViewById(R.id.tv_play_button);
        playButton = (Button) view.findViewById(R.id.btn_play_button);
    }

    public Button getPlayButton() { return playButton; }
}
