/*
 * Focus listener that forwards each focus change to the SearchView's own query-text focus
 * listener, when one is set. It passes the SearchView as the source view rather than the view
 * whose focus changed.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.SearchView;

public final class SearchFocusListener implements View.OnFocusChangeListener {
  public final SearchView searchView;

  public SearchFocusListener(SearchView searchView) {
    this.searchView = searchView;
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    SearchView searchView = this.searchView;
    View.OnFocusChangeListener originalListener = searchView.mOnQueryTextFocusChangeListener;
    if (originalListener != null) {
      originalListener.onFocusChange(searchView, hasFocus);
    }
  }
}
