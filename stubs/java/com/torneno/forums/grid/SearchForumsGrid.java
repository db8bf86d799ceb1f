// Stand-in for the platform: the forum search grid (the module only uses its class name).
package com.torneno.forums.grid;

public class SearchForumsGrid {
}
