// Stand-in for the IM SDK's pointcut, written from its callers in this project: the customisation
// point that an advice (a *CustomSample object) is made for.
package com.alibaba.mobileim.aop;

public class Pointcut {

	private final PointCutEnum point;

	public Pointcut(PointCutEnum point) {
		this.point = point;
	}

	public PointCutEnum getPoint() {
		return point;
	}
}
