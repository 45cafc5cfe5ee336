/*
 * Declares the parser that reads the more-articles response as an Article array.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.Article
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class MoreArticleListParser : ResultBodyArrayParser<Article>()
