/*
 * Subclass of ProcessCondition that adds no members and can only be constructed within this
 * module.
 */
package com.jalvavo.newcleaner.UI.antivirus

import com.jalvavo.newcleaner.boost.ProcessCondition

class HomeCallback internal constructor(): ProcessCondition()
