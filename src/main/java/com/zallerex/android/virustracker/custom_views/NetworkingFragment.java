package com.zallerex.android.virustracker.custom_views;

import androidx.fragment.app.Fragment;

/**
 * A fragment that is told the network state by its activity and keeps it for its own loading.
 */
public class NetworkingFragment extends Fragment {

    /**
     * False until the activity first calls setNetworkState.
     */
    private boolean connected;

    public void setNetworkState(boolean isConnected) {
        connected = isConnected;
    }

    public boolean isConnected() {
        return connected;
    }

    public interface NetworkingFragmentListener {
    }
}
