package com.melnolin.gPhone.fragment;

import com.melnolin.livestream.multiview.MelnolinExoPlayer;

/**
 * Calls play on the wrapped player's ExoPlayer. player must be set before run is called.
 */
class PlayTask implements Runnable {
    PlayerScheduleTask outer;
    MelnolinExoPlayer player;

    @Override
    public void run() {
        player.getPlayer().play();
    }
}
