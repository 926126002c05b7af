/*
 * Lists file I/O protocols with codes 0 to 2. fromCode walks the values in declaration order, so
 * fromCode(2) gives SFTP and fromCode(-1) gives null.
 */
package com.lanladex.roof.infos;

import com.lanladex.roof.rpc.IRoofEnum;

public enum ProtocolFileIO implements IRoofEnum{

	UNKNOWN(0), NATIVE(1), SFTP(2);
	private int __roof_method_id;
	ProtocolFileIO(int method_id)
	{
		__roof_method_id = method_id;
	}
	@Override
	public int getCode()
	{
		return __roof_method_id;
	}
	public static ProtocolFileIO fromCode(int method_id)
	{
		for (ProtocolFileIO elt: ProtocolFileIO.values())
		{
			if (elt.getCode() == method_id)
			{
				return elt;
			}
		}
		return null;
	}
}
