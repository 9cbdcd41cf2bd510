// Stand-in for the IM SDK's pointcut, written from its callers in this project: the type of the
// (Pointcut) constructor parameter through which the stand-in makes an advice (a *CustomSample object).
package com.alibaba.mobileim.aop;

public class Pointcut {
}
