package com.lanmerex.explore.bean

//发现详情数据需求实体
data class ExploreDetailRequest(
    val category: String,
    val filter: Map<String, List<String>>,
    val offset: Int,
    val limit: Int,
)
