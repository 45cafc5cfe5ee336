/*
 * Declares the parser that reads a result body as an array of Article items.
 */
package com.zenvolix.maiyue.module.home.main

import com.zenvolix.maiyue.entity.Article
import com.zenvolix.maiyue.network.ResultBodyArrayParser

class ArticleListParser : ResultBodyArrayParser<Article>()
