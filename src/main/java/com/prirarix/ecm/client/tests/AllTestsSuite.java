/*
 * Groups Normal, Error and MultiDocsNormal so JUnit 4's Suite runner runs them as one.
 */
package com.prirarix.ecm.client.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

@RunWith(Suite.class)
@SuiteClasses({Normal.class, Error.class, MultiDocsNormal.class})
public class AllTestsSuite  {
}
