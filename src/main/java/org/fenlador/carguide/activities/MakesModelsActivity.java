package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class MakesModelsActivity extends BaseActivity implements org.fenlador.carguide.interfaces.BaseFragmentListActivity {
    public void commitFragment(android.app.Fragment fragment, boolean isAttachExitAnimation) { }

}
