// Stand-in for the AT Internet tagging SDK's ATParams: a page hit or a click is handed to ATTag,
// which logs it.
package com.at;

public class ATParams {
	public enum clicType { action }

	private String page = "";

	public void setPage(String page) {
		this.page = page;
	}

	public void xt_sendTag() {
		ATTag.log("page=" + page);
	}

	public void xt_click(String level2, String name, clicType type) {
		ATTag.log("click=" + name + " type=" + type + " level2=" + level2);
	}
}
