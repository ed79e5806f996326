/*
 * Contract for a host that commits a fragment, optionally with an exit animation attached.
 */
package org.fenlador.carguide.interfaces;

import android.app.Fragment;

public interface BaseFragmentListActivity {

	public void commitFragment(Fragment fragment, boolean isAttachExitAnimation);
	
}
