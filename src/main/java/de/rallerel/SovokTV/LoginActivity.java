/*
 * Shows the login screen, prefilling login and password from the default shared preferences and
 * logging in silently when both are stored and the save flag is set. Login writes the credentials
 * back to preferences, registers this activity as the API's context and message receiver, checks
 * connectivity, then asks the singleton API to authenticate. The API reports back through
 * OnReceiveResult, which opens the channel screen on success or shows a toast on failure.
 */
package de.rallerel.SovokTV;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

public class LoginActivity extends Activity implements HTTPRequestReciever
{
	/**
	 * Shared singleton API, taken in onCreate; SetReciever dereferences it, so it must be set
	 * before onStart and onResume run.
	 */
	private SovokTvAPI m_KartinaAPI = null;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		String strLogin = pref.getString("login", "");
		// Stored values are cleaned the same way Login cleans typed text, so the silent-login
		// check below tests the same strings Login will send.
		strLogin = Globals.RemoveUnvalidChars(strLogin);

		String strPassword = pref.getString("password", "");
		strPassword = Globals.RemoveUnvalidChars(strPassword);

		m_KartinaAPI = SovokTvAPI.getInstance();

		TextView Login = (TextView)findViewById(R.id.editText1);
		if (Login != null)
			Login.setText(strLogin);

		Login.setOnEditorActionListener(new OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Swallows an Enter press that arrives as a key event with IME_NULL, so it
				// triggers nothing; every other editor action returns false and gets default
				// handling.
				if ((event != null) && (actionId == EditorInfo.IME_NULL) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					return true;

				return false;
			}
		});

		TextView Password = (TextView)findViewById(R.id.editText2);
		if (Password != null)
			Password.setText(strPassword);

		Password.setOnEditorActionListener(new OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ((event != null) && (actionId == EditorInfo.IME_NULL) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					return true;

				return false;
			}
		});

		CheckBox checkbox = (CheckBox)findViewById(R.id.checkBox1);
		if (checkbox != null)
			checkbox.setChecked(pref.getBoolean("save_user_data", false));

		// Silent login needs both fields non-empty after cleaning plus the save flag. For example,
		// if the password was removed because the box was unchecked, it reads back as an empty
		// string and the user must tap the button.
		boolean bSilentLogin = pref.getBoolean("save_user_data", false);
		if ((strLogin.length() > 0) && (strPassword.length() > 0) && bSilentLogin)
			this.Login();
	}

	/**
	 * Only the LOGIN result is handled; any other call reported here while this activity is the
	 * receiver falls through the switch.
	 */
	public void OnReceiveResult(ResultDataObject obj)
	{
		Globals.APICalls lastCall = obj.GetLastMessage();

		switch (lastCall)
		{
			case LOGIN:
				// Success needs both the API's authenticated state and no error recorded on the
				// result object.
				if ((m_KartinaAPI.IsAuthenticated()) && (!obj.HaveLastError()))
				{
					Intent start = new Intent(this, SovokTvActivity.class);
					// This is started for a result so that KTV_ACTIVITY_RET from the channel screen
					// can end the process (see onActivityResult).
					startActivityForResult(start, 0);
				}
				else
				{
					Toast.makeText(this, getResources().getString(R.string.login_failed), Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * Persists the checkbox state at once; the password itself is stored or removed only on the
	 * next Login.
	 */
	public void OnClickCheckbox(View view)
	{
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		boolean bChecked = ((CheckBox)findViewById(R.id.checkBox1)).isChecked();
		prefs.putBoolean("save_user_data", bChecked);
		prefs.commit();
	}

	public void OnLogin(View view)
	{
		this.Login();
	}

	/**
	 * True only when an active network exists and is both available and connected; a null active
	 * network counts as offline.
	 */
	private boolean IsOnline()
	{
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected())
			return true;
		return false;
	}

	private void Login()
	{
		// Preferences are written before the online and empty-field checks, so even an attempt
		// that stops early keeps the login and stores or clears the password according to the
		// checkbox.
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

		String login = String.valueOf(((TextView)findViewById(R.id.editText1)).getText());
		login = Globals.RemoveUnvalidChars(login);

		String password = String.valueOf(((TextView)findViewById(R.id.editText2)).getText());
		password = Globals.RemoveUnvalidChars(password);

		prefs.putString("login", login);
		CheckBox saveUserData = (CheckBox)findViewById(R.id.checkBox1);
		if ((saveUserData != null) && saveUserData.isChecked())
			prefs.putString("password", password);
		else
			prefs.remove("password");
		prefs.commit();

		// The receiver must be registered before authenticate so the LOGIN result reaches
		// OnReceiveResult here.
		SetReciever();

		if (!IsOnline())
		{
			Toast.makeText(this, getResources().getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			return;
		}

		if ((login.length() > 0) && (password.length() > 0))
		{
			m_KartinaAPI.SetLogin(login);
			m_KartinaAPI.SetPassword(password);
			m_KartinaAPI.authenticate();
		}
		else
		{
			// Names the first empty field: the login if it is empty, otherwise the password.
			String strText = String.format(getResources().getString(R.string.login_error), (login.length() == 0 ? getResources().getString(R.string.login) : getResources().getString(R.string.password)));
			Toast.makeText(this, strText, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-registering on every resume makes results go to this activity whenever it is back in
		// front, even if the receiver was changed while it was hidden.
		SetReciever();
	}

	protected void onStart()
	{
		super.onStart();
		SetReciever();
	}

	private void SetReciever()
	{
		// MyHttpRequest reads this context from the API to load its message strings and to show
		// its progress dialog.
		m_KartinaAPI.SetContext(this);
		m_KartinaAPI.SetMessageReciever(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// KTV_ACTIVITY_RET closes the whole app instead of returning to the login screen.
		if (resultCode == Globals.KTV_ACTIVITY_RET)
		{
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
