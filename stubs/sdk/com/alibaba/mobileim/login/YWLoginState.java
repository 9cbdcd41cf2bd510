// Stand-in for the IM SDK's login state (com.alibaba.mobileim.login.YWLoginState), written from its
// callers in this project: the app resets the auto-login state to idle after a logout.
package com.alibaba.mobileim.login;

public enum YWLoginState {
	idle
}
