/*
 * Maps product kinds to integer codes 0 to 4 for IRoofEnum. fromCode searches all constants and
 * returns null when no code matches, such as 9.
 */
package com.lanladex.roof.infos;

import com.lanladex.roof.rpc.IRoofEnum;

public enum ProductType implements IRoofEnum{

	UNKNOWN(0), NAS(1), DAS(2), MAC(3), PC(4);
	private int __roof_method_id;
	ProductType(int method_id)
	{
		__roof_method_id = method_id;
	}
	@Override
	public int getCode()
	{
		return __roof_method_id;
	}
	public static ProductType fromCode(int method_id)
	{
		for (ProductType elt: ProductType.values())
		{
			if (elt.getCode() == method_id)
			{
				return elt;
			}
		}
		return null;
	}
}
