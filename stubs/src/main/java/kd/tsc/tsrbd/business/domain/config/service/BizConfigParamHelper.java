/*
 * Stand-in for the sibling recruitment-base app's configuration parameter helper. The module only
 * constructs it (and keeps the instance), so the stand-in has no members of its own.
 */
package kd.tsc.tsrbd.business.domain.config.service;

public class BizConfigParamHelper {
}
