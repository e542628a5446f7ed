/*
 * Defines how an Explore is requested and uploaded, with factories for a file-cache implementation
 * and two remote ones.
 */
package com.lanmerex.explore.server

import com.lanmerex.explore.bean.Explore

interface ExploreServer {

    suspend fun requestExplore(): Explore?;

    suspend fun uploadExplore(explore: Explore?);

    companion object {
        fun createLocalServer(): ExploreServer {
            return LocalServer();
        }

        fun createRemoteServer(): ExploreServer {
            return RemoteServer();
        }

        fun createTimelineRemoteServer(): ExploreServer {
            // Passing true makes requestExplore call the timeline endpoint, which sends no locale.
            return RemoteServer(true);
        }
    }
}
