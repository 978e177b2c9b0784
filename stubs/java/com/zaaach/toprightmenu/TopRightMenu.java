// Stand-in for the TopRightMenu library (served by no registry): the app only declares a field of
// this type.
package com.zaaach.toprightmenu;

public class TopRightMenu {
}
