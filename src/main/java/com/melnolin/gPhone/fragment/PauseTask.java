/*
 * Pauses the wrapped player's ExoPlayer when run; player must be set before that.
 */
package com.melnolin.gPhone.fragment;

import com.melnolin.livestream.multiview.MelnolinExoPlayer;

class PauseTask implements Runnable {
    PlayerScheduleTask outer;
    MelnolinExoPlayer player;

    @Override
    public void run() {
        player.getPlayer().pause();
    }
}
