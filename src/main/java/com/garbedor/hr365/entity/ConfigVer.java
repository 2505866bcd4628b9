/*
 * Holds a config version number, read from the JSON key "version", together with a type code. Both
 * fields are package-private, so code in the same package can also use them directly.
 */
package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;

/** 配置版本号 */
public class ConfigVer {

	@JSONField(name = "version")
	long configVer;

	int type;

	public long getConfigVer() {
		return configVer;
	}

	public int getType() {
		return type;
	}

	public void setConfigVer(long configVer) {
		this.configVer = configVer;
	}

	public void setType(int type) {
		this.type = type;
	}
}
