/*
 * Keeps the latest GSM signal level in dBm, the operator name and the roaming flag, all fed by
 * telephony callbacks. startSignalMonitoring registers an inner PhoneStateListener with the system
 * TelephonyManager. That listener calls the setters on every signal or service-state change, so
 * the getters show live data only after that call. Until the first callbacks arrive, the signal is
 * 0, the operator is null and roaming is false.
 */
package mobi.cyvara.api;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ASTelephonyManager {
	private static final String TAG = ASTelephonyManager.class.getSimpleName();
	private Context context;
	private int signalStrenght;
	private String operator;
	private boolean roaming;
	private ASPhoneStateListener psListener=null;
	private TelephonyManager tManager =null;

	public ASTelephonyManager(Context context) {
		this.context = context;
		this.roaming=false;
	}

	/**
	 * If the service lookup or the listen call throws, the exception is only printed, both fields
	 * may stay null, and the stored values never change.
	 */
	public void startSignalMonitoring(){
		try {
			psListener=new ASPhoneStateListener();
			tManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// a single registration covering both events
			tManager.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getSignalStrenght() {
		return signalStrenght;
	}

	public void setSignalStrenght(int signalStrenght) {
		this.signalStrenght = signalStrenght;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
	public boolean isRoaming() {
		return roaming;
	}

	public void setRoaming(boolean roaming) {
		this.roaming = roaming;
	}

	private class ASPhoneStateListener extends PhoneStateListener {
		
		  @Override
		  public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		    super.onSignalStrengthsChanged(signalStrength);
			// getGsmSignalStrength reports ASU in the range 0 to 31, converted with dBm = 2 * ASU
			// - 113; for example, ASU 15 gives 30 - 113 = -83 dBm. Only this GSM value is stored;
			// the CDMA and EVDO readings are just logged.
			int gsmDbm =signalStrength.getGsmSignalStrength() * 2 - 113;
		    Log.i(TAG, "GSM dBm: " + gsmDbm);
		    Log.i(TAG, "CDMA dBm: " + signalStrength.getCdmaDbm());
		    Log.i(TAG, "EVDO dBm: " + signalStrength.getEvdoDbm());
		    setSignalStrenght(gsmDbm);
		  }
		  
		  @Override
		  public void onServiceStateChanged(ServiceState serviceState) {
			  super.onServiceStateChanged(serviceState);
			  Log.i(TAG, "onServiceStateChanged: " + serviceState.toString());
			  Log.i(TAG, "onServiceStateChanged: getOperatorAlphaLong " + serviceState.getOperatorAlphaLong());
			  Log.i(TAG, "onServiceStateChanged: getOperatorAlphaShort " + serviceState.getOperatorAlphaShort());
			  Log.i(TAG, "onServiceStateChanged: getOperatorNumeric " + serviceState.getOperatorNumeric());
			  Log.i(TAG, "onServiceStateChanged: getIsManualSelection " + serviceState.getIsManualSelection());
			  Log.i(TAG, "onServiceStateChanged: getRoaming " + serviceState.getRoaming());
			  // The state is only logged; a value outside these four cases is skipped without a
			  // log line.
			  switch(serviceState.getState()){
			  case ServiceState.STATE_EMERGENCY_ONLY:
				  Log.i(TAG, "onServiceStateChanged: STATE_EMERGENCY_ONLY");
				  break;
			  case ServiceState.STATE_IN_SERVICE:
				  Log.i(TAG, "onServiceStateChanged: STATE_IN_SERVICE");
				  break;
			  case ServiceState.STATE_OUT_OF_SERVICE:
				  Log.i(TAG, "onServiceStateChanged: STATE_OUT_OF_SERVICE");
				  break;
			  case ServiceState.STATE_POWER_OFF:
				  Log.i(TAG, "onServiceStateChanged: STATE_POWER_OFF");
				  break;
			  }
			  
			// Uses the long operator name when it is non-null and non-empty, otherwise the short
			// name, which may itself be null; for example, a long name "" with a short name "XY"
			// stores "XY".
			if (serviceState.getOperatorAlphaLong()!=null && !serviceState.getOperatorAlphaLong().equals("")){
				  setOperator(serviceState.getOperatorAlphaLong());
			  }else{
				  setOperator(serviceState.getOperatorAlphaShort());
			  }
			// set roaming
			setRoaming(serviceState.getRoaming());
			  
		  }

	};
}
