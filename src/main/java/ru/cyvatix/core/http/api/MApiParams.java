/*
 * Extends ApiParams with a helper that runs a parameter value through ParamEncoder.encode.
 */
package ru.cyvatix.core.http.api;

import ru.cyvatix.core.ParamEncoder;

public class MApiParams extends ApiParams
{
	public String encodeParam(String paramValue) {
		return ParamEncoder.encode(paramValue);
	}
}
