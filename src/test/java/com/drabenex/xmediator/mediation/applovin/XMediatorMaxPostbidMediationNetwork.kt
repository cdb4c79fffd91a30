package com.drabenex.xmediator.mediation.applovin

/** Test code: the MAX mediation adapter's class, there so that the MAX testing tool finds it. */
class XMediatorMaxPostbidMediationNetwork
