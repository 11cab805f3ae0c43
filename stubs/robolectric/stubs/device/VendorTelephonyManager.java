/*
 * Stand-in for the device maker's telephony service: the phones the app was made for add a
 * non-public getMobileQualityInformation() to their TelephonyManager, which JoinService and the
 * speed test's signal-quality task look up by reflection. Robolectric's device has none, so the host
 * installs this one as the telephony service (Host.prepare). It keeps every platform answer
 * (Robolectric's shadow still serves them) and adds that one method, read from the signal strength
 * and cell identity that the run sets on the host. The app looks its methods up on the service's own
 * class (getDeclaredMethod), so this class also declares those that the platform's class declares
 * and the app looks up there: getServiceState (NetworkInfoHelper.getNrStatus) and getITelephony
 * (AnswerIntentService), both answered by the platform.
 */
package stubs.device;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;

public class VendorTelephonyManager extends TelephonyManager {
    public VendorTelephonyManager(Context context) {
        super(context);
    }

    @Override
    public ServiceState getServiceState() {
        return super.getServiceState();
    }

    private static Object getITelephony() {
        return ReflectionHelpers.callStaticMethod(TelephonyManager.class, "getITelephony");
    }

    /** pci, rssi, rsrp, rsrq and sinr of the serving LTE cell; null while the device has none. */
    private HashMap<String, String> getMobileQualityInformation() {
        SignalStrength strength = getSignalStrength();
        List<CellSignalStrengthLte> lte = strength == null ? null : strength.getCellSignalStrengths(CellSignalStrengthLte.class);
        List<CellInfo> cells = getAllCellInfo();
        CellInfoLte cell = null;
        for (CellInfo info : cells == null ? List.<CellInfo>of() : cells) {
            if (info instanceof CellInfoLte && (cell == null || info.isRegistered())) {
                cell = (CellInfoLte) info;
            }
        }
        if (lte == null || lte.isEmpty() || cell == null) {
            return null;
        }
        CellSignalStrengthLte signal = lte.get(0);
        HashMap<String, String> map = new HashMap<>();
        map.put("pci", String.valueOf(cell.getCellIdentity().getPci()));
        map.put("rssi", String.valueOf(signal.getRssi()));
        map.put("rsrp", String.valueOf(signal.getRsrp()));
        map.put("rsrq", String.valueOf(signal.getRsrq()));
        map.put("sinr", String.valueOf(signal.getRssnr()));
        return map;
    }
}
