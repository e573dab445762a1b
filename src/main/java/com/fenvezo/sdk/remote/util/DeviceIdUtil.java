/*
 * Returns a device identifier and never returns null: when every lookup fails, the result is "".
 * Type 0 asks the default TelephonyManager. Any other type tries four reflective lookups in order.
 * Each lookup runs only while the id is still null, and each one prints and swallows its own
 * exception so the next can run.
 */
package com.fenvezo.sdk.remote.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IPhoneSubInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceIdUtil {

	public static String getDeviceId(Context context, int deviceIdType) {
		String deviceId = null;
		if (deviceIdType == 0) {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null here. The final line maps null to "".
			deviceId = telephonyManager.getDeviceId();
		} else {
			// 1. 反射构造 TelephonyManager(context, 1)
			try {
				Constructor<TelephonyManager> constructor = TelephonyManager.class
						.getDeclaredConstructor(Context.class, int.class);
				// Slot 1 is passed as a fixed value whatever deviceIdType is. The same holds for
				// getSubscriberInfo in the next step.
				TelephonyManager tm = constructor.newInstance(context, 1);
				deviceId = tm.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 2. 通过 getSubscriberInfo(1) 获取
			if (deviceId == null) {
				try {
					Constructor<TelephonyManager> constructor = TelephonyManager.class
							.getDeclaredConstructor(Context.class);
					TelephonyManager tm = constructor.newInstance(context);
					IPhoneSubInfo subInfo = (IPhoneSubInfo) invokeMethod(
							"getSubscriberInfo",
							new Class[] { int.class },
							new Object[] { 1 },
							TelephonyManager.class, tm);
					deviceId = subInfo.getDeviceId(context.getPackageName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 3. mediatek 芯片分SIM1 , SIM2
			if (deviceId == null) {
				try {
					Class<?> telClass = Class
							.forName("com.mediatek.telephony.TelephonyManagerEx");
					Object obj = telClass.getConstructor(Context.class)
							.newInstance(context);
					Method m = telClass
							.getMethod("getDeviceId", int.class);
					String zeroImei = (String) m.invoke(obj, 0);
					String oneImei = (String) m.invoke(obj, 1);
					// Prefers the slot 0 id and falls back to slot 1. If both are null, the id
					// stays null and the next lookup runs.
					deviceId = zeroImei != null ? zeroImei : oneImei != null ? oneImei : deviceId;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 4. MSimTelephonyManager
			if (deviceId == null) {
				try {
					Class<?> clazz = Class
							.forName("android.telephony.MSimTelephonyManager");
					Object clazzObject = clazz.getConstructor().newInstance();

					Object msimService = context.getSystemService("phone_msim");
					// The only lookup that passes deviceIdType through, together with the
					// "phone_msim" system service object.
					Object[] args = new Object[] { msimService, deviceIdType };
					deviceId = (String) invokeMethod("getDeviceId",
							new Class[] { Object.class, int.class }, args,
							clazz, clazzObject);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 通过反射调用 argClass 中声明的方法；classObject 为 null 时以 argClass 作为调用对象。
	 */
	private static Object invokeMethod(String methodName, Class<?>[] classTypes, Object[] parameterArgs, Class<?> argClass, Object classObject) throws IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		Object result = null;
		if (argClass != null || classObject != null) {
			Method method = argClass.getDeclaredMethod(methodName, classTypes);
			// Needed because getDeclaredMethod can return non-public methods, and invoking them
			// without this would throw IllegalAccessException.
			method.setAccessible(true);
			if (classObject == null)
				result = method.invoke(argClass, parameterArgs);
			else
				result = method.invoke(classObject, parameterArgs);
		}

		return result;
	}
}
