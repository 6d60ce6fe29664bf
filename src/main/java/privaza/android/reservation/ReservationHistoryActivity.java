package privaza.android.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the reservation history layout with its options menu.
 */
public class ReservationHistoryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_history);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reservation_history, menu);
		// Returning true makes the menu visible.
		return true;
	}

}
