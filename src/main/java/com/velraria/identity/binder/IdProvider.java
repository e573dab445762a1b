package com.velraria.identity.binder;

import android.os.IInterface;

public interface IdProvider  extends IInterface {
	
	public String getIdentifier();
	
}
