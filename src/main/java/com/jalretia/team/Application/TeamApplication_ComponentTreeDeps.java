/*
 * Empty marker class naming TeamApplication's component tree; it has no members.
 */
package com.jalretia.team.Application;

public final class TeamApplication_ComponentTreeDeps {
}
