package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class PlayerThread extends Thread {

    private volatile boolean pending;
    private Player nextPlayer;
    public Player currentPlayer;

    public PlayerThread() {
        pending = false;
    }

    /**
     * Polls about every 10 ms for a queued request; the loop never ends.
     */
    public void run() {
        
        while (true) {
            if (pending) {
                Player player;
                // The flag is cleared before the check, so a request made while a player runs is
                // discarded, not retried. The request is taken under the lock that play uses, so
                // one made while a player starts stays queued for the next pass.
                synchronized (this) {
                    pending = false;
                    player = nextPlayer;
                    nextPlayer = null;
                }
                // A request is dropped while the current player is still running
                if (currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
                    continue;
                }
                startPlayer(player);
            }
            Thread.yield();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Queues this player to be started by the thread.
     */
    public synchronized void play(Player player) {
        nextPlayer = player;
        pending = true;
    }

    private void startPlayer(Player player) {
        
        // A different player releases the current one first; replaying the same started player
        // rewinds it to time 0 instead.
        if (player != currentPlayer) {
            release();
            try {
                player.prefetch();
            } catch (MediaException e) {
                // On failure the player is made current only so release can stop and free it.
                currentPlayer = player;
                release();
                return;
            }
        } else if (player.getState() == Player.STARTED) {
            try {
                player.stop();
                player.setMediaTime(0L);
            } catch (MediaException e) {
                currentPlayer = player;
                release();
                return;
            }
        }
        
        try {
            player.start();
            currentPlayer = player;
        } catch (MediaException e) {
            currentPlayer = player;
            release();
        }
    }

    private void release() {
        if (currentPlayer != null) {
            if (currentPlayer.getState() == Player.STARTED) {
                try {
                    currentPlayer.stop();
                } catch (MediaException e) {}
            }
            // Deallocating moves a prefetched player back to realized, freeing its resources.
            if (currentPlayer.getState() == Player.PREFETCHED) {
                currentPlayer.deallocate();
            }
            currentPlayer = null;
            System.gc();
        }
    }
}
