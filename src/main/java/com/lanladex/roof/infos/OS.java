/*
 * Gives each operating system a fixed integer code from 0 to 6 for IRoofEnum. fromCode scans the
 * values in declaration order and returns null for an unmatched code, such as 7.
 */
package com.lanladex.roof.infos;

import com.lanladex.roof.rpc.IRoofEnum;

public enum OS implements IRoofEnum{

	UNKNOWN(0), WINDOWS_XP(1), WINDOWS_VISTA(2), WINDOWS_SEVEN(3), UBUNTU(4), SNOW_LEOPARD(5), LION(6);
	private int __roof_method_id;
	OS(int method_id)
	{
		__roof_method_id = method_id;
	}
	@Override
	public int getCode()
	{
		return __roof_method_id;
	}
	public static OS fromCode(int method_id)
	{
		for (OS elt: OS.values())
		{
			if (elt.getCode() == method_id)
			{
				return elt;
			}
		}
		return null;
	}
}
