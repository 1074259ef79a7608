package cn.dorvemex.ebag.lib;

public final class R {
	private R() {
	}
}
