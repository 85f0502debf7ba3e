/*
 * Declares one accessor through which an implementer supplies a StrongholdBuster.
 */
package com.pelravo.disciple.strongholdbuster;

public interface StrongholdBusterProvider {

	StrongholdBuster getStrongholdBuster();

}
